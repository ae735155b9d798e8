/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.calneno.react.center;

public final class RNCenterHolder
{
}
