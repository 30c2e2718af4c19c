/*
 * Holds one player entry of four strings and an integer score. The constructor sets all five, and
 * each can then be read or replaced through its own getter and setter. The fields are private, so
 * other classes reach them only through these accessors. Scores are not ordered, validated or
 * compared here.
 */
package me.pellatia.studio.tebak.lagu.kelas;

public class ranks {

    private String playerGid;
    private String playerDispname;
    private String playerEmail;
    private String playerPpurl;
    /**
     * A plain int: setPlayerScore replaces the stored value rather than adding to it, and the
     * constructor stores whatever it is given, including negative numbers.
     */
    private int playerScore;

    public ranks(String playerGid, String playerDispname, String playerEmail, String playerPpurl, int playerScore) {
        this.playerGid = playerGid;
        this.playerDispname = playerDispname;
        this.playerEmail = playerEmail;
        this.playerPpurl = playerPpurl;
        this.playerScore = playerScore;
    }

    public String getPlayerDispname() {
        return playerDispname;
    }

    public String getPlayerEmail() {
        return playerEmail;
    }

    public String getPlayerGid() {
        return playerGid;
    }

    public String getPlayerPpurl() {
        return playerPpurl;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public void setPlayerDispname(String playerDispname) {
        this.playerDispname = playerDispname;
    }

    public void setPlayerEmail(String playerEmail) {
        this.playerEmail = playerEmail;
    }

    public void setPlayerGid(String playerGid) {
        this.playerGid = playerGid;
    }

    public void setPlayerPpurl(String playerPpurl) {
        this.playerPpurl = playerPpurl;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }
}
