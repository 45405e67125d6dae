/*
 * Integer codes grouped by use: text placement modes, the current touch gesture state (none, drag,
 * zoom) and the finger count of a gesture.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

/**
 * 常量
 *
 */
public class Constant {
	public static class TextGravity {
		//自由
		public static final int FREE=1;
		//居中
		public static final int CENTER=2;
		//水平居中
		public static final int CENTER_HORIZONTAL=3;
		//竖直居中
		public static final int CENTER_VERTICAL =4;
	}
	public static class GestureState {
		public static final int NONE = 0;
		// 拖动
		public static final int DRAG = 1;
		// 缩放
		public static final int ZOOM = 2;
	}

	public static class GestureFingers {
		// 单指
		public static final int SINGLE = 1;
		// 双指
		public static final int DOUBLE = 2;
	}
}
