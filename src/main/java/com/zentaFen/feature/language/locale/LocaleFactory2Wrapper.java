package com.zentaFen.feature.language.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.feature.language.LanguageManager;

/**
 * The inflater factory of the app's screens. Installed before AppCompat would install its own, it
 * hands each view to the activity's AppCompat delegate (so AppCompat widgets are still created) and
 * makes sure the inflating context uses the app locale first.
 */
public class LocaleFactory2Wrapper implements LayoutInflater.Factory2 {

    public final LayoutInflater.Factory2 delegate;
    public final Context context;

    public LocaleFactory2Wrapper(Context context, LayoutInflater.Factory2 delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /** Installs the wrapper once; an inflater that already has a factory keeps it. */
    public static void install(LayoutInflater inflater) {
        if (inflater == null || inflater.getFactory() != null) {
            return;
        }
        inflater.setFactory2(new LocaleFactory2Wrapper(inflater.getContext(), inflater.getFactory2()));
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context viewContext, @NonNull AttributeSet attrs) {
        LanguageManager.updateResources(viewContext.getResources(), LanguageManager.getInstance().getLocale());
        if (delegate != null) {
            return delegate.onCreateView(parent, name, viewContext, attrs);
        }
        if (context instanceof AppCompatActivity) {
            return ((AppCompatActivity) context).getDelegate().createView(parent, name, viewContext, attrs);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull String name, @NonNull Context viewContext, @NonNull AttributeSet attrs) {
        return onCreateView(null, name, viewContext, attrs);
    }
}
