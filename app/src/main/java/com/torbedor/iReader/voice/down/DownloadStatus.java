package com.torbedor.iReader.voice.down;

/**
 * Where a chapter download stands. DownloadTask.setStatus maps the download codes onto it:
 * -2 DEFAULT, 1 RUN, 4 FINISH, -1 ERROR, 2 STOP, 3 WAIT, 8 LOADING_FEE (the chapter is being bought).
 */
public enum DownloadStatus {
    DEFAULT,
    WAIT,
    RUN,
    STOP,
    FINISH,
    ERROR,
    LOADING_FEE
}
