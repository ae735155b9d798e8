/*
 * An empty class with no fields, so an instance carries only its type.
 */
package com.calneno.shortvideo.publish.model;

public class VideoUploadStateEvent {
}
