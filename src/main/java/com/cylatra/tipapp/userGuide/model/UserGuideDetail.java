package com.cylatra.tipapp.userGuide.model;

/**
 * The content of one user guide entry.
 */
public class UserGuideDetail {
}
