package com.km.photo.mixer.photocollagebuilder;

/**
 * The template editor for frames that are not taller than wide. It is EditScreenTemplate; the
 * manifest locks it to landscape.
 */
public class EditLandscapeScreen extends EditScreenTemplate {
}
