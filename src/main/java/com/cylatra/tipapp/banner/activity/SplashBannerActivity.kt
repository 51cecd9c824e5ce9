/*
 * Displays a splash banner whose image address, optional link and optional display time arrive as
 * intent extras. restoreArgument copies the extras into the fields and then calls setupImage.
 * setupImage loads the image with Glide, scales it to the image view's width, shows the close
 * button and moves it over the image, and can schedule the activity to finish. The insert and
 * readData helpers store and look up ids in a single-column splash table of a database the caller
 * passes in.
 */
package com.cylatra.tipapp.banner.activity

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import java.util.Timer
import kotlin.concurrent.timerTask

class SplashBannerActivity : CylatraMvpActivity<SplashBannerContractor.Presenter>(), SplashBannerContractor.View, AnkoLogger {
    /**
     * Image address given to Glide; it is set, and the image loaded, only when the image extra is
     * present.
     */
    var img: String = ""
    /**
     * Link opened by a tap on the image; when it is blank, a tap only logs.
     */
    var url: String = ""
    var displayOn: String = ""
    /**
     * The table and column names below are the ones insert and readData use.
     */
    val DATABASE_VERSION = 1
    val DATABASE_NAME = "Splash.db"
    val TABLE_NAME = "splash"
    val COLUMN_SPLASH_ID = "id"
    override fun restoreView() {
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_splash_banner
    }

    override fun initialize() {

    }

    override fun bindView() {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreArgument(bundle: Bundle?) {
        // Without an image extra, setupImage never runs, so no image is loaded and no timer is
        // started.
        if (intent.getStringExtra("image") != null && intent.getStringExtra("image") != null) {
            img = intent.getStringExtra("image")
            if ((intent.getStringExtra("url") != null && intent.getStringExtra("url") != null)) {
                url = intent.getStringExtra("url")
            }
            // Left empty when absent, in which case the auto-close timer is not started.
            displayOn = intent.getStringExtra("displayOn") ?: ""
            setupImage()
        }
    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun createPresenter() {
        SplashBannerPresenter.createPresenter(this)
    }

    override fun setupView() {
        val closeImg = findViewById(R.id.closeBtn) as ImageView
        closeImg.setOnClickListener {
            finish()
        }
    }

    fun setupImage() {
        val closeImg = findViewById(R.id.closeBtn) as ImageView
        // Stays hidden until Glide delivers the bitmap, so the button is only shown after it has
        // been moved.
        closeImg.visibility = View.GONE
        // Disk and memory caching are both off, so each opening fetches the image again.
        Glide.with(this)
                .load(img)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        val closeImg = findViewById(R.id.closeBtn) as ImageView
                        closeImg.visibility = View.VISIBLE
                        val scaledWidth = findViewById<View>(R.id.splashImg).measuredWidth
                        val width: Int
                        if (resource != null) {
                            width = resource.width
                            if (width > 0) {
                                // Integer arithmetic, multiplying before dividing: a 540x960
                                // bitmap in a 1080-wide view gives 1080*960/540 = 1920.
                                val scale = scaledWidth * resource.height / width
                                val newBitmap = Bitmap.createScaledBitmap(resource, scaledWidth, scale, false)
                                (findViewById<View>(R.id.splashImg) as ImageView).setImageBitmap(newBitmap)
                                // Move the close button down to the top edge of the vertically centred image
                                if (findViewById<View>(R.id.splashImg).height > newBitmap.height) {
                                    // Moves by half the spare height: a 2000-tall view holding a
                                    // 1920-tall bitmap shifts the button down by 1000 - 960 = 40.
                                    closeImg.y = closeImg.y + ((findViewById<View>(R.id.splashImg).height / 2) - (newBitmap.height / 2))
                                }
                                // These two width-to-height ratios, for the original bitmap and
                                // for the view, decide below whether the image leaves side
                                // margins.
                                val initialImgRatio: Float = resource.width.toFloat() / resource.height.toFloat()
                                val newImgRatio: Float = findViewById<View>(R.id.splashImg).width.toFloat() / findViewById<View>(R.id.splashImg).height.toFloat()

                                // Move the close button left onto the image when it does not fill the view's width
                                if (initialImgRatio != newImgRatio) {
                                    // With a view of height 1600 and a ratio of 0.5625, the image
                                    // is 900 wide in a 1080-wide view, so the button moves left by
                                    // 540 - 450 = 90.
                                    if ((findViewById<View>(R.id.splashImg).height * initialImgRatio) < findViewById<View>(R.id.splashImg).width) {
                                        val resultWidth = (findViewById<View>(R.id.splashImg).height * initialImgRatio)
                                        val freeSpace = (findViewById<View>(R.id.splashImg).width / 2) - (resultWidth / 2)
                                        closeImg.x = closeImg.x - freeSpace
                                    }
                                }

                                // Close the banner after displayOn seconds
                                if (StringUtils.isNotBlank(displayOn)) {
                                    // The timer runs on a daemon thread, and displayOn is read as
                                    // whole seconds: "5" finishes the activity after 5000 ms.
                                    val timer = Timer("schedule", true)
                                    timer.schedule(timerTask {
                                        finish()
                                    }, displayOn.toLong() * 1000)
                                }
                            }
                        } else {
                            throw  NullPointerException()
                        }
                    }
                })

        // When the link isn't blank, it is parsed into a URI and passed to any activity that
        // handles ACTION_VIEW.
        findViewById<View>(R.id.splashImg).setOnClickListener {
            if (StringUtils.isNotBlank(url)) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            Log.v("checkNull", displayOn)
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Logs the row id that insert returns, which is -1 if the insert fails.
     */
    fun insert(db: SQLiteDatabase, id: String) {
        val values = ContentValues()
        values.put(COLUMN_SPLASH_ID, id)

// Insert the new row, returning the primary key value of the new row

        val insert = db.insert(TABLE_NAME, null, values)
        Log.v("readDB", insert.toString())

    }

    /**
     * The query has no WHERE clause, so every row is scanned until one matches; the cursor is
     * closed on both return paths.
     */
    fun readData(db: SQLiteDatabase, id: String): Boolean {
        val projection = arrayOf(
                COLUMN_SPLASH_ID
        )

        val cursor = db.query(
                TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        )

        val items = mutableListOf<String>()
        with(cursor) {
            while (moveToNext()) {
                val itemId = getString(getColumnIndexOrThrow(COLUMN_SPLASH_ID))
                items.add(itemId)
                if (getString(getColumnIndexOrThrow(COLUMN_SPLASH_ID)) == id) {
                    cursor.close()
                    return true
                }
            }
        }
        cursor.close()
        return false
    }
}
