/*
 * Holds one visit step for the summary list: its name and its completed count kept as text in ab.
 */
package info.androidhive.expandablelistview;

public class explist {

    public String ab;
    public String getAB() {
        return ab;
    }

    public void setAB(String ab) {
        this.ab = ab;
    }

    public String stepname;
    public String getStepname() {
        return stepname;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }
    public explist(){}
    /**
     * Sets both fields at once; prepareListData instead uses the empty constructor followed by the
     * setters.
     */
    public explist(String stepname,String ab){
        this.stepname=stepname;
        this.ab=ab;
    }
}
