/*
 * Keeps a logical stroke width and a scale factor beside the Android Paint state, and serializes
 * only selected fields; readObject restores those fields and reapplies the scaled width.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化的画笔。线宽、字号按 scale 缩放后才是实际绘制值：
 * setStrokeWidth() 把线宽×scale 设到画笔上并返回自身，getActualTextSize() 为字号×scale。
 */
public class SerializablePaint extends Paint implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unscaled width as last set; the width on the underlying Paint is this value times mScale.
     */
    private float mStrokeWidth;
    private float mScale = 1f;

    public SerializablePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }

    public SerializablePaint(SerializablePaint paint) {
        super(paint);
        mStrokeWidth = paint.mStrokeWidth;
        mScale = paint.mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
        // For example, width 4 with scale 0.5 stores 4 here but strokes 2 pixels.
        super.setStrokeWidth(width * mScale);
    }

    /**
     * 按当前 scale 设置实际线宽
     */
    public SerializablePaint setStrokeWidth() {
        super.setStrokeWidth(mStrokeWidth * mScale);
        return this;
    }

    public float getActualTextSize() {
        return getTextSize() * mScale;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field order here must match readObject exactly, and enums are stored by ordinal, so
        // stored data depends on each enum's constant order.
        out.writeInt(getColor());
        out.writeFloat(mStrokeWidth);
        out.writeFloat(mScale);
        out.writeFloat(getTextSize());
        out.writeInt(getStyle().ordinal());
        out.writeInt(getStrokeCap().ordinal());
        out.writeInt(getStrokeJoin().ordinal());
        out.writeBoolean(isAntiAlias());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setColor(in.readInt());
        mStrokeWidth = in.readFloat();
        mScale = in.readFloat();
        setTextSize(in.readFloat());
        setStyle(Style.values()[in.readInt()]);
        setStrokeCap(Cap.values()[in.readInt()]);
        setStrokeJoin(Join.values()[in.readInt()]);
        setAntiAlias(in.readBoolean());
        // Called last so that the width uses the scale read above.
        setStrokeWidth();
    }
}
