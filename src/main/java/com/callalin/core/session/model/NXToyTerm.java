/*
 * A plain data holder for one term, filled from JSON and printed by toString.
 */
package com.callalin.core.session.model;

/**
 * One term of service as the terms list gives it. isOptional is -1 for a required term; isAgree is
 * 1 when agreed; the terms dialogs show its title.
 */
public class NXToyTerm
{
    public int termID;
    /**
     * Gson builds through the default constructor, so a term whose JSON omits isOptional keeps -1.
     */
    public int isOptional = -1;
    public int isAgree;
    public String type;
    public String title;

    @Override
    public String toString()
    {
        return "NXToyTerm{termID=" + termID + ", isOptional=" + isOptional + ", isAgree=" + isAgree + ", type=" + type + ", title=" + title + "}";
    }
}
