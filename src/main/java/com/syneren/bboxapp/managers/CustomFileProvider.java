/*
 * Subclasses the AndroidX FileProvider and adds no members, so it behaves exactly like
 * FileProvider.
 */
package com.syneren.bboxapp.managers;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
