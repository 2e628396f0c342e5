// Stand-in for the video upload SDK's result: what the upload stand-in learnt of the file.
package com.ss.bduploader;

public class BDVideoInfo {
    private final String videoId;
    private final String fileName;
    private final String spaceName;
    private final long fileSize;
    private final String error;

    BDVideoInfo(String videoId, String fileName, String spaceName, long fileSize, String error) {
        this.videoId = videoId;
        this.fileName = fileName;
        this.spaceName = spaceName;
        this.fileSize = fileSize;
        this.error = error;
    }

    public String getVideoId() { return videoId; }

    public String getFileName() { return fileName; }

    public String getSpaceName() { return spaceName; }

    public long getFileSize() { return fileSize; }

    public String getError() { return error; }
}
