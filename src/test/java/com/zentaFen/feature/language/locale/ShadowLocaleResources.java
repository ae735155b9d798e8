package com.zentaFen.feature.language.locale;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * A Resources made with the public constructor, as LocaleResourcesWrapper is, inflates drawable
 * classes through the system class loader. On a device that loader holds the framework; under
 * Robolectric it doesn't, so drawables are inflated through the test's loader here.
 */
@Implements(Resources.class)
public class ShadowLocaleResources extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected DrawableInflater getDrawableInflater() {
        return new DrawableInflater(resources, ShadowLocaleResources.class.getClassLoader());
    }
}
