/*
 * Lets an implementer download a URL to a named file.
 */
package com.quaverix.event.activity;

public interface EventDetailActivityInterface
{
    public void downloadFile(String url, String filename);
}
