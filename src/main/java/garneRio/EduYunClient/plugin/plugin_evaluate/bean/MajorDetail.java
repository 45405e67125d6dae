/*
 * Holder for a major's name, id and salary with getters only; the no-argument constructor leaves
 * the name null and both numbers 0.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

public class MajorDetail {
    private String majorName;
    private int majorId;
    private int salary;

    public MajorDetail(){}

    public MajorDetail(String majorName, int majorId, int salary) {
        this.majorId = majorId;
        this.majorName = majorName;
        this.salary = salary;
    }

    public String getMajorName() {
        return majorName;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getSalary() {
        return salary;
    }
}
