/*
 * Holds nine strings for one entry. The constructor supplies all of them at once, and each can
 * then be read or replaced on its own through its getter and setter. Nothing checks the values:
 * answer is never compared with opt1 to opt4, and null or empty strings are stored as given.
 */
package me.pellatia.studio.tebak.lagu.kelas;

public class QuestAndAnswer {

    /**
     * These fields have no access modifier, so other classes in this package can read and assign
     * them directly, bypassing the setters.
     */
    String qid, question,questmp3, opt1, opt2, opt3, opt4, answer, catid;

    /**
     * All parameters are Strings passed by position, so swapping two arguments still compiles and
     * silently stores them in the wrong fields; keep call sites in this exact order.
     */
    public QuestAndAnswer(String qid, String question, String questmp3, String opt1, String opt2, String opt3, String opt4, String answer, String catid) {
        this.qid = qid;
        this.question = question;
        this.questmp3 = questmp3;
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.opt4 = opt4;
        this.answer = answer;
        this.catid = catid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCatid() {
        return catid;
    }

    public String getOpt1() {
        return opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public String getOpt4() {
        return opt4;
    }

    public String getQid() {
        return qid;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestmp3() {
        return questmp3;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setOpt1(String opt1) {
        this.opt1 = opt1;
    }

    public void setOpt2(String opt2) {
        this.opt2 = opt2;
    }

    public void setOpt3(String opt3) {
        this.opt3 = opt3;
    }

    public void setOpt4(String opt4) {
        this.opt4 = opt4;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestmp3(String questmp3) {
        this.questmp3 = questmp3;
    }
}
