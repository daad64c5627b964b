/*
 * Holds one case record as plain public fields, filled in steps. The constructor records the four
 * identifying strings, addInfo then stores the descriptive text and the image name lists, and
 * addfavor sets favor on its own. No method checks or copies its input, so nulls are kept as
 * given, and callers read the fields directly.
 */
package com.veltanor.wcc;

import java.util.ArrayList;

public class ImageConferenceClass {
    public String sid;
    public String psid;
    public String case_no;
    public String answer_title;

    public String age;
    public String sex;
    public String cartA;
    public String cartB;
    public String case_title;
    public ArrayList<String> fileList;
    public ArrayList<String> fileList2;
    public String name;
    public String institution;
    public String history;
    public String chief;
    public String lab;
    public String definitive;
    public String differential;
    public String review;
    public String discussion;
    public String reference;
    public String favor;
    public ArrayList<String> fileLegendList;
    public ArrayList<String> fileLegendList2;

    public ImageConferenceClass(String sid, String psid, String case_no, String answer_title){
        this.sid = sid;
        this.psid = psid;
        this.case_no = case_no;
        this.answer_title = answer_title;
    }
    /**
     * Overwrites each descriptive field at once. The two list arguments are stored by reference,
     * so later changes the caller makes to those lists show through this object.
     */
    public void addInfo(String age, String sex, String cartA, String cartB, String case_title, ArrayList<String> fileList, ArrayList<String> fileList2, String name, String institution, String history, String chief, String lab, String definitive, String differential, String review, String discussion, String reference){
        this.age = age;
        this.sex = sex;
        this.cartA = cartA;
        this.cartB = cartB;
        this.case_title = case_title;
        this.fileList = fileList;
        this.fileList2 = fileList2;
        this.name = name;
        this.institution = institution;
        this.history = history;
        this.chief= chief;
        this.lab = lab;
        this.definitive = definitive;
        this.differential = differential;
        this.review = review;
        this.discussion = discussion;
        this.reference = reference;
    }

    /**
     * Only favor changes here, and a later addInfo call leaves it as set.
     */
    public void addfavor(String fav) {
        this.favor = fav;
    }
}
