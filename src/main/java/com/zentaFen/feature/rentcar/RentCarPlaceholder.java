/*
 * Declares an empty final class in the rent-car package, with no fields or methods.
 */
package com.zentaFen.feature.rentcar;

public final class RentCarPlaceholder {
}
