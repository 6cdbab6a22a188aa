package com.torbedor.iReader.ui.presenter;

/**
 * The search of the cloud shelf: the word searched for, which the lists mark in the names and
 * authors they show.
 */
public class CloudSearchPresenter {
    public static String keyword = "";
}
