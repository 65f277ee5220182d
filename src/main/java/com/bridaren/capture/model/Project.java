package com.bridaren.capture.model;

/**
 * A project listed on the main screen: its video and when it was first created. Equality is
 * identity, so the main screen finds a project it already shows with indexOf.
 */
public class Project {
    public Video video;
    public long dateFirstCreated;

    public Project(Video video, long dateFirstCreated) {
        this.video = video;
        this.dateFirstCreated = dateFirstCreated;
    }
}
