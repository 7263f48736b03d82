/*
 * Holds page-name string constants; only HOME is defined.
 */
package com.syneren.bboxapp.objects;

public class PageNames {
    public static final String HOME = "home";
}
