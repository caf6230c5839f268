/*
 * One-method callback that passes only the drawable resource id of the chosen sticker.
 */
package com.km.photo.mixer.freecollage.bean;

/**
 * Receives a sticker chosen from the app's drawable resources; the board adds it centred.
 */
public interface StickerResourceListener {

    void loadStickerFromResource(int resId);
}
