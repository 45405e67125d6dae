/*
 * Serializable holder for one class entry: an id, a name and the bChosed selection flag.
 */
package garneRio.EduYunClient.webView.mall.Entity;

import java.io.Serializable;

public class MallClassEntity implements Serializable
{
    private static final long serialVersionUID = -8989387005644378602L;

    public int classID;
    public String className;
    public boolean bChosed;
}
