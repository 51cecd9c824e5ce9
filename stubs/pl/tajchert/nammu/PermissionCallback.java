// Stand-in for the Nammu library (not served by any registry): only the members this app calls.
package pl.tajchert.nammu;

/** Told once whether the permissions asked for were all granted. */
public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
