/*
 * Records each moveTo, lineTo and quadTo call as a five-float entry beside the native path, since
 * Path itself is not serializable. writeObject streams those entries, and readObject replays them
 * through the same methods to rebuild the geometry. transform maps the recorded points with the
 * same matrix, so the record stays in step with the drawn path.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可序列化的路径：记录 moveTo/lineTo/quadTo 的点，反序列化时按记录重建；
 * transform 时记录的点也一起变换。
 */
public class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int MOVE = 0;
    private static final int LINE = 1;
    private static final int QUAD = 2;

    /**
     * 每项为 {类型, x1, y1, x2, y2}
     */
    private ArrayList<float[]> mActions = new ArrayList<>();

    public SerializablePath() {
        super();
    }

    public SerializablePath(SerializablePath path) {
        super(path);
        for (float[] action : path.mActions) {
            // Entries are cloned because transform edits them in place, so the copies stay
            // independent.
            mActions.add(action.clone());
        }
    }

    @Override
    public void moveTo(float x, float y) {
        mActions.add(new float[]{MOVE, x, y, 0, 0});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        mActions.add(new float[]{LINE, x, y, 0, 0});
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        mActions.add(new float[]{QUAD, x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void reset() {
        mActions.clear();
        super.reset();
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        for (float[] action : mActions) {
            // All four values are mapped together, but the second pair is written back only for
            // QUAD entries, which leaves the zero padding of the other entries unchanged.
            float[] points = {action[1], action[2], action[3], action[4]};
            matrix.mapPoints(points);
            action[1] = points[0];
            action[2] = points[1];
            if (action[0] == QUAD) {
                action[3] = points[2];
                action[4] = points[3];
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(mActions.size());
        for (float[] action : mActions) {
            for (float value : action) {
                out.writeFloat(value);
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        int size = in.readInt();
        List<float[]> actions = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            float[] action = new float[5];
            for (int j = 0; j < action.length; j++) {
                action[j] = in.readFloat();
            }
            actions.add(action);
        }
        // A fresh list is needed because field initializers do not run during deserialization, and
        // the replayed calls append to it; reading into a separate list first keeps the replay
        // apart from the data being read.
        mActions = new ArrayList<>();
        for (float[] action : actions) {
            switch ((int) action[0]) {
                case MOVE:
                    moveTo(action[1], action[2]);
                    break;
                case LINE:
                    lineTo(action[1], action[2]);
                    break;
                case QUAD:
                    quadTo(action[1], action[2], action[3], action[4]);
                    break;
            }
        }
    }
}
