/*
 * Concatenates a list of raw Android resources into a single file on disk, and maps a file name's
 * extension to an AWSFileType category. The two static methods are independent of each other and
 * share no state.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Resources are appended in array order to a file that FileOutputStream creates or truncates,
     * so an empty array leaves an empty file.
     */
    public static void createFile(final String outputFile, final Context context, final Integer[] inputRawResources) throws IOException {
        final OutputStream output = new FileOutputStream(outputFile);
        final Resources resources = context.getResources();
        long size = 0;
        int length = 0;
        int data = 4096;
        byte[] buffer = new byte[4096];
        byte[] bytes = null;
        for (final Integer inputRawResource : inputRawResources) {
            final InputStream input = resources.openRawResource(inputRawResource);
            while ((length = input.read(buffer)) > 0) {
                // A full read writes the buffer directly, while a short read is copied into an
                // exact-size array so stale bytes are not written; a 5000-byte resource gives one
                // 4096-byte write and then a 904-byte copy.
                if (buffer.length == length) {
                    output.write(buffer);
                } else {
                    data = length;
                    bytes = new byte[data];
                    System.arraycopy(buffer, 0, bytes, 0, length);
                    output.write(bytes);
                }
                size += length;
            }
            input.close();
        }
        output.flush();
        output.close();
    }

    public static AWSFileType getOfflineFileType(final String fileName) {
        // The extension is the text after the last dot, lowercased; with no dot, lastIndexOf gives
        // -1 and the whole name is used, so "photo.JPG" becomes "jpg" (IMAGE) and "README" becomes
        // "readme" (OTHER).
        final String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        // Branches are tested top to bottom, so "3gpp", which is listed under both audio and
        // video, always yields AUDIO.
        if (ext.equals("mp3")) {
            return AWSFileType.AUDIO;
        } else if (ext.equals("m4a") || ext.equals("mid") || ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav") ||
                ext.equals("amr") || ext.equals("3gpp")) {
            return AWSFileType.AUDIO;
        } else if (ext.equals("avi") || ext.equals("mp4") || ext.equals("mpeg") || ext.equals("mpg") || ext.equals("m4v") ||
                ext.equals("mov") || ext.equals("mkv") || ext.equals("vob") || ext.equals("vcd") || ext.equals("svcd") ||
                ext.equals("rm") || ext.equals("rmvb") || ext.equals("divx") || ext.equals("wmv") || ext.equals("3gp") ||
                ext.equals("3gpp") || ext.equals("flv")) {
            return AWSFileType.VIDEO;
        } else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
            return AWSFileType.IMAGE;
        } else if (ext.equals("pdf")) {
            return AWSFileType.DOCUMENT;
        } else if (ext.equals("doc") || ext.equals("docx") || ext.equals("rtf")) {
            return AWSFileType.DOCUMENT;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlsm")) {
            return AWSFileType.DOCUMENT;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return AWSFileType.DOCUMENT;
        } else if (ext.equals("txt") || ext.equals("odt") || ext.equals("ods") || ext.equals("odp")) {
            return AWSFileType.DOCUMENT;
        } else if (ext.equals("epub")) {
            return AWSFileType.DOCUMENT;
        } else {
            // Unlisted extensions fall through to OTHER, including the empty extension of a name
            // that ends in a dot.
            return AWSFileType.OTHER;
        }
    }
}
