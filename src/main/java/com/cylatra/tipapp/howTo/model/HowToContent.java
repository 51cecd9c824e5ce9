package com.cylatra.tipapp.howTo.model;

/**
 * The content of one how-to entry.
 */
public class HowToContent {
}
