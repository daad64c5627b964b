/*
 * Holds one case as the app receives it. The constructor fills the list-level fields, and
 * addApplicant, addInfo and addfavor fill the rest later, so those fields stay null until their
 * method runs. addApplicant sorts the applicant array into three ApplicantClass lists by their
 * code.
 */
package com.veltanor.wcc;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CaseClass {
    public String sid;
    public String case_no;
    public String age;
    public String sex;
    public String dates;
    public String chief;
    public String deadline;
    public ArrayList<String> fileList;
    public ArrayList<String> fileLegendList;
    public ArrayList<String> fileList2;
    public ArrayList<String> fileLegendList2;
    public String diagnosis;
    public String name;
    public String institution;
    public String hit;
    public String cartA;
    public String cartB;

    public String newYN;

    public String radiologic;
    public String brief;
    public String reference;

    public String applicant;
    public ArrayList<ApplicantClass> applicantList1;
    public ArrayList<ApplicantClass> applicantList2;
    public ArrayList<ApplicantClass> applicantList3;
    public int applicantSize;
    public String answer;


    public ArrayList<String> keyword;


    public String favor;



    public CaseClass(String sid, String case_no, String age, String sex, String dates,
                     String chief, String deadline, ArrayList<String> fileList,
                     String diagnosis, String name, String institution, String hit, String cartA, String cartB){

        this.sid = sid;
        this.case_no = case_no;
        this.age = age;
        this.sex = sex;
        this.dates = dates;
        this.chief = chief;
        this.deadline = deadline;
        this.fileList = fileList;

        this.diagnosis = diagnosis;
        this.name = name;
        this.hit = hit;
        this.institution = institution;
        this.cartA = cartA;
        this.cartB = cartB;
    }



    /**
     * Each call replaces the three lists and keeps the array's JSON text in applicant.
     * applicantSize counts every element, so it can exceed the lists' total: five entries, one
     * coded "X" and one missing "name", give a size of 5 but only three listed.
     */
    public void addApplicant(JSONArray applicant){

        this.applicant = applicant.toString();
        applicantList1 = new ArrayList<ApplicantClass>();
        applicantList2 = new ArrayList<ApplicantClass>();
        applicantList3 = new ArrayList<ApplicantClass>();
        applicantSize = applicant.length();

        // Split applicants by their "applicants" code: C, D or S
        for(int i=0; applicant.length()>i; i++){
            // The try sits inside the loop, so an entry with a missing key is skipped and the rest
            // are still read.
            try {
                if(applicant.getJSONObject(i).getString("applicants").equals("C")){
                    // The arguments follow the constructor's order: country_name, name, the
                    // applicants code, then affiliation.
                    applicantList1.add(new ApplicantClass(applicant.getJSONObject(i).getString("country_name"),applicant.getJSONObject(i).getString("name"),applicant.getJSONObject(i).getString("applicants"),applicant.getJSONObject(i).getString("affiliation")));
                } else if(applicant.getJSONObject(i).getString("applicants").equals("D")){
                    applicantList2.add(new ApplicantClass(applicant.getJSONObject(i).getString("country_name"),applicant.getJSONObject(i).getString("name"),applicant.getJSONObject(i).getString("applicants"),applicant.getJSONObject(i).getString("affiliation")));
                } else if(applicant.getJSONObject(i).getString("applicants").equals("S")){
                    applicantList3.add(new ApplicantClass(applicant.getJSONObject(i).getString("country_name"),applicant.getJSONObject(i).getString("name"),applicant.getJSONObject(i).getString("applicants"),applicant.getJSONObject(i).getString("affiliation")));
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The list is kept by reference, so later changes to the caller's list also show in fileList2.
     */
    public void addInfo(ArrayList<String> fileList, String radiologic, String brief, String reference){
        this.fileList2 = fileList;
        this.radiologic = radiologic;
        this.brief = brief;
        this.reference = reference;
    }





    /**
     * This is an inner, non-static class, so each instance keeps a reference to the CaseClass that
     * created it.
     */
    public class ApplicantClass{

        public String country_name;
        public String name;
        public String affiliation;
        public String applicants;

        public ApplicantClass(String country_name, String name, String applicants, String affiliation){
            this.country_name = country_name;
            this.name = name;
            this.applicants = applicants;
            this.affiliation = affiliation;
        }
    }

    public void addfavor(String favor){
        this.favor = favor;
    }




}
