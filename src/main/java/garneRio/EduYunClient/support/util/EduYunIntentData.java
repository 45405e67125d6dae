/*
 * Declares no fields; only Serializable with a fixed serialVersionUID.
 */
package garneRio.EduYunClient.support.util;

import java.io.Serializable;

/**
 * 可序列化的 intent 数据
 */
public class EduYunIntentData implements Serializable {
    private static final long serialVersionUID = -3329557679330994170L;
}
