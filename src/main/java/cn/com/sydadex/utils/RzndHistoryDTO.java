/*
 * Holds one certification record and orders records by year string.
 */
package cn.com.sydadex.utils;

/**
 * 一条认证记录：序号、认证年度、认证结果，按认证年度排序
 */
public class RzndHistoryDTO implements Comparable<RzndHistoryDTO> {

    private String num;
    private String rznd;
    private String rzjg;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRznd() {
        return rznd;
    }

    public void setRznd(String rznd) {
        this.rznd = rznd;
    }

    public String getRzjg() {
        return rzjg;
    }

    public void setRzjg(String rzjg) {
        this.rzjg = rzjg;
    }

    @Override
    public int compareTo(RzndHistoryDTO other) {
        // Compares as text, not as numbers: "2019" sorts before "2020", but "999" sorts after
        // "1000". A null rznd on either side throws.
        return rznd.compareTo(other.rznd);
    }
}
