/*
 * Question number, maximum score and score, all held as strings.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class QuestionScore {

    public String num;
    public String max_score;
    public String score;
}
