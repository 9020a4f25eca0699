/*
 * Declares the single callback through which a web view reports page-load progress.
 */
package com.cyletec.html.components;

public interface IProgressBar {
    void setProgress(int newProgress);
}
