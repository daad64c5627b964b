package com.veltanor.module;

import java.util.ArrayList;

/**
 * Server addresses and the case lists that screens hand to each other. The lists start empty so
 * screens opened without MainActivity (for example from a push) can still read them.
 */
public class Global {
    // Each address ends with "/" because callers append a script or file name directly.
    public static String URL = "https://cases.example/weekly/app/";
    public static String FILES_URL = "https://cases.example/weekly/files/";
    public static String COVID_FILES_URL = "https://cases.example/weekly/covid_files/";
    public static String BANNER_URL = "https://cases.example/weekly/banner/";

    public static ArrayList<String> CaseList = new ArrayList<>();
    public static ArrayList<String> TopCaseList = new ArrayList<>();
    public static ArrayList<String> newCaseList = new ArrayList<>();
    public static ArrayList<Integer> SidList = new ArrayList<>();
    public static ArrayList<String> ImageList = new ArrayList<>();
    public static ArrayList<String> ImageLegendList = new ArrayList<>();
}
