@file:JvmName("MapLibreMapUtils")

package org.maplibre.maplibregl

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

/**
 * Switches symbol layers that show a localized name to the given language,
 * falling back to the Latin and then the default name.
 */
fun MapLibreMap.localizeSymbolLayerNames(language: String) {
    val style = this.style
    // Without a loaded style there are no layers, so nothing changes.
    val layers = style?.layers ?: emptyList()

    val regex = "(name:[a-z]+)".toRegex()
    for (layer in layers.filterIsInstance<SymbolLayer>()) {
        val hasNameAttribute =
                layer.textField.expression?.let { regex.containsMatchIn(it.toString()) } ?: continue
        if (hasNameAttribute)
                // For "de": name:de, else name:latin, else name.
                layer.setProperties(PropertyFactory.textField(Expression.raw("[\"coalesce\", [\"get\",\"name:${language}\"],[\"get\",\"name:latin\"],[\"get\",\"name\"]]")))
    }
}
