package garneRio.EduYunClient.emoji;

/**
 * 一个表情：drawable 资源 id、文本中的字符 token 和资源名。空白占位项的 id 为 0。
 */
public class EmojiEntity {
    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
