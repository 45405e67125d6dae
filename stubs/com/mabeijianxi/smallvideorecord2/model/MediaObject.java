// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.model.MediaObject): one
// recording - its output folder and file names, its maximum length and its recorded parts.
package com.mabeijianxi.smallvideorecord2.model;

import com.mabeijianxi.smallvideorecord2.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {
    private final String key;
    private final String outputDirectory;
    private int maxDuration;
    private final LinkedList<MediaPart> mediaParts = new LinkedList<>();

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    /** Milliseconds. */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public LinkedList<MediaPart> getMedaParts() {
        return mediaParts;
    }

    /** Total recorded length in milliseconds. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mediaParts) {
            duration += part.duration;
        }
        return duration;
    }

    public String getOutputVideoPath() {
        return outputDirectory + File.separator + key + ".mp4";
    }

    public String getOutputTempTranscodingVideoPath() {
        return outputDirectory + File.separator + key + "_temp.mp4";
    }

    public String getOutputVideoThumbPath() {
        return outputDirectory + File.separator + key + ".jpg";
    }

    /** Deletes the parts and the output folder. */
    public void delete() {
        mediaParts.clear();
        FileUtils.deleteDir(outputDirectory);
    }

    /** One recorded segment. */
    public static class MediaPart {
        /** Milliseconds. */
        public int duration;
    }
}
