/*
 * Declares an empty final class with no fields or methods.
 */
package com.dralabex.map.location.service.report.entity;

public final class ReportEntity {}
