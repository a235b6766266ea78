package net.obmevia.aws.handler.entity;

/**
 * A search condition and its text form "choiceall?name?ext?mark?srhopt?choice", which is how a
 * search travels between screens and how a saved search is stored (as the display of its entry).
 * "-" stands for "any". For example "0?-?-?1?0?" finds every starred item.
 */
public class Search {
    private static final String SEP = "?";

    private String choiceall = "0";
    private String name = "";
    private String ext = "-";
    private String mark = "-";
    private String srhopt = "0";
    private String choice = null;

    public Search() {
    }

    public Search(String searchStr) {
        String[] fs = searchStr.split("\\" + SEP, -1);
        if (fs.length > 0) choiceall = fs[0];
        if (fs.length > 1) name = fs[1];
        if (fs.length > 2) ext = fs[2];
        if (fs.length > 3) mark = fs[3];
        if (fs.length > 4) srhopt = fs[4];
        if (fs.length > 5 && fs[5].length() > 0) choice = fs[5];
    }

    public String getChoiceall() {
        return choiceall;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name.replace(SEP, "");
    }

    public String getExt() {
        return ext;
    }

    public String getMark() {
        return mark;
    }

    public String getSrhopt() {
        return srhopt;
    }

    public String getChoice() {
        return choice;
    }

    @Override
    public String toString() {
        return choiceall + SEP + name + SEP + ext + SEP + mark + SEP + srhopt + SEP + (choice == null ? "" : choice);
    }
}
