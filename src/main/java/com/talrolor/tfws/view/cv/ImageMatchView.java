/*
 * Builds a drag-and-drop image-matching exercise for the current subject. Its options are loaded
 * from the database; each option gets a labelled drop target in a two-by-two grid on the left and
 * a draggable image, in shuffled order, on the right. One inner DragController listens on the
 * targets and on each dragged image, finds out which role a view plays by casting it, and passes
 * start, enter, exit, drop and end events to the source, the target and this view as presenter.
 * Other public methods restore a saved answer, undo placements, and read which image sits in each
 * target.
 */
package com.talrolor.tfws.view.cv;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.view.PlayingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;

/**
 * Acts as the touch and long-click listener for every draggable image, and as the presenter that
 * the DragController reports drag start and drop completion to.
 */
public class ImageMatchView extends LinearLayout implements View.OnLongClickListener,
		View.OnClickListener, View.OnTouchListener, IDragDropPresenter {
	private static final String TAG = "ImageMatchView";

	private AppContext myac;
	private PlayingActivity pa;
	private RelativeLayout rl_container;

	/**
	 * One controller is shared by all targets and by every image that starts a drag, so its fields
	 * describe the single drag in progress.
	 */
	private DragController mDragController; // 拖放控制器
	/**
	 * While false, drags begin on touch down in onTouch and onLongClick never starts one; setting
	 * it to true swaps these roles.
	 */
	private boolean mLongClickStartsDrag = false;
	/**
	 * Starts in database order for building targets, then is shuffled in place, so afterwards it
	 * follows the image order, not the target order.
	 */
	ArrayList<SubjectOption> arr_so = new ArrayList<SubjectOption>();
	/**
	 * Target item views in the original option order; getMatchAnswer walks them in this order.
	 */
	ArrayList<View> arr_tv = new ArrayList<View>();
	ArrayList<MyDragImage> arr_mydi = new ArrayList<MyDragImage>();

	/**
	 * Inflates the layout into this view before InitView, because InitView looks up rl_container
	 * inside it; the context must be a PlayingActivity or the cast in InitView fails.
	 */
	public ImageMatchView(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		li.inflate(R.layout.vl_imagematchview, this, true);

		InitView();
		InitValue();
		InitListener();
	}

	public ImageMatchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		li.inflate(R.layout.vl_imagematchview, this, true);

		InitView();
		InitValue();
		InitListener();
	}

	public ThisListener MyThisListener;

	public void setThisListener(ThisListener pListener) {
		this.MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return MyThisListener;
	}

	// 监听事件接口定义
	public interface ThisListener extends EventListener {

	}

	/**
	 * Starts a drag only when long-click mode is on and the view is in touch mode; otherwise
	 * returns false so the event is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (mLongClickStartsDrag) {
			if (v.isInTouchMode()) {
				return startDrag(v);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * In touch mode a drag begins on ACTION_DOWN, and startDrag's true result consumes the down
	 * event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mLongClickStartsDrag) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			return startDrag(v);
		}
		return false;
	}

	@Override
	public boolean isDragDropEnabled() {
		return true;
	}

	@Override
	public void onDragStarted(IDragSource pSource) {
	}

	/**
	 * Any image that has no parent when a drop completes is added back to rl_container with its
	 * recorded size and original margins, so it returns to its starting spot.
	 */
	@Override
	public void onDropCompleted(IDropTarget pTarget, boolean success) {
		if (arr_mydi != null && arr_mydi.size() > 0) {
			for (int i = 0; i < arr_mydi.size(); i++) {
				if (arr_mydi.get(i).getParent() == null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							arr_mydi.get(i).getMyW(), arr_mydi.get(i).getMyH());
					lp.setMargins(arr_mydi.get(i).getMyX(), arr_mydi.get(i)
							.getMyY(), 0, 0);
					arr_mydi.get(i).setLayoutParams(lp);
					rl_container.addView(arr_mydi.get(i));
				}
			}
		}
	}

	/**
	 * Casts the context to PlayingActivity to reach its appContext, which supplies the current
	 * subject's ID for the option query; with a null or empty result no views are built.
	 */
	private void InitView() {
		pa = (PlayingActivity) getContext();
		myac = pa.appContext;

		mDragController = new DragController(this);

		rl_container = (RelativeLayout) this
				.findViewById(R.id.rl_vl_imagematchview_container);

		// 取得数据源
		arr_so = DBHelperUtils.getSubjectOptions(AppContext.DB_HELPER, myac
				.getMyAppGlobal().getMySubject().getID());

		// 初始化各个组件
		if (arr_so != null && arr_so.size() > 0) {

			// All sizes are dp converted to pixels, so the layout scales with screen density.
			final int i_180 = MyUtils.Dip2Px(getContext(), 180);// 拖放对象宽度、高度
			final int i_210 = MyUtils.Dip2Px(getContext(), 210);// 目标容器宽度
			final int i_8 = MyUtils.Dip2Px(getContext(), 8);// 第二列横坐标
			final int i_hspace = MyUtils.Dip2Px(getContext(), 20);// 横向空白
			final int i_vspace = MyUtils.Dip2Px(getContext(), 10);// 纵向空白

			// Images start to the right of two target columns plus two gaps: 210*2 + 20*2 = 460dp.
			final int i_x_sdefault = i_210 * 2 + i_hspace * 2;

			for (int i = 0; i < arr_so.size(); i++) {

				// 目标容器
				int w_t = i_210;
				// Each target is 180 + 10*7 = 250dp tall, leaving room below the image for the
				// label.
				int h_t = i_180 + i_vspace * 7;

				int x_t = 0;
				int y_t = 0;
				// Grid placement by index: 0 top-left at (0,0), 1 top-right at x = 210+10+8 =
				// 228dp, 2 bottom-left at y = 180+80 = 260dp, 3 bottom-right; any index above 3
				// keeps (0,0).
				if (i == 1 || i == 3) {
					x_t = i_210 + i_vspace + i_8;
				}
				if (i == 2 || i == 3) {
					y_t = i_180 + i_vspace * 8;
				}
				// 目标容器布局
				View v_target = pa.getLayoutInflater().inflate(
						R.layout.vl_it_imagematch, null);
				RelativeLayout.LayoutParams lp_v_t = new RelativeLayout.LayoutParams(
						w_t, h_t);
				lp_v_t.setMargins(x_t, y_t, 0, 0);// 确定布局
				v_target.setLayoutParams(lp_v_t);

				// 目标容器控件
				MyDropTarget mydt_container = (MyDropTarget) v_target
						.findViewById(R.id.uv_vl_it_imagematch_imgholder);
				TextView tv_optionname = (TextView) v_target
						.findViewById(R.id.tv_vl_it_imagematch_name);
				// 赋值
				mydt_container.setOnDragListener(mDragController);

				// The option ID is set as the tag on the item, the holder and the label;
				// getMatchAnswer and initByFulfilSubject read the holder's tag as the target key.
				v_target.setTag(arr_so.get(i).getID());
				mydt_container.setTag(arr_so.get(i).getID());
				tv_optionname.setTag(arr_so.get(i).getID());
				tv_optionname.setText(arr_so.get(i).getOptionContent());

				// 记录目标容器
				arr_tv.add(v_target);

				// 容器放到布局中
				rl_container.addView(v_target);

			}

			// 乱序
			Collections.shuffle(arr_so);
			// 初始化拖动对象
			for (int i = 0; i < arr_so.size(); i++) {

				// Because arr_so is now shuffled, image i generally belongs to a different option
				// than target i.
				int w_s = i_180;
				int h_s = i_180;

				// Image positions: columns at 460dp and 460+180+20 = 660dp, rows at 70dp and
				// 180+150 = 330dp, with the same index pattern as the targets.
				int x_s = i_x_sdefault;
				int y_s = i_vspace * 7;

				if (i == 1 || i == 3) {
					x_s = i_x_sdefault + i_180 + i_hspace;
				}
				if (i == 2 || i == 3) {
					y_s = i_180 + i_vspace * 15;
				}

				// 拖动对象
				MyDragImage mydi = new MyDragImage(getContext());

				RelativeLayout.LayoutParams lp_v_s = new RelativeLayout.LayoutParams(
						w_s, h_s);
				lp_v_s.setMargins(x_s, y_s, 0, 0);// 确定位置
				mydi.setLayoutParams(lp_v_s);

				// The recorded size and origin are what onDropCompleted and reset use to put a
				// loose image back.
				mydi.setMyW(w_s);// 记录大小
				mydi.setMyH(h_s);
				mydi.setMyX(x_s);// 记录原始坐标
				mydi.setMyY(y_s);

				mydi.resetSize();

				// Links the image to its option ID; this is the second number in each answer pair.
				mydi.setSOID(arr_so.get(i).getID());// 拖放对象标识
				mydi.setOnClickListener(this);
				mydi.setOnLongClickListener(this);
				mydi.setOnTouchListener(this);

				// 显示图片
				Bitmap bp_so;
				// The image is loaded from a local file named by the option's match content; with
				// no content it shows the failure background instead.
				if (!StringUtils.isEmptyWithNull(arr_so.get(i)
						.getOptionMatchContent())) {
					bp_so = MyUtils
							.getLocalBitmap(MyUtils.getLocalFilePath(
									3, arr_so
											.get(i).getOptionMatchContent(),
									true));
					mydi.setScaleType(ImageView.ScaleType.FIT_END);// 下中填充
					mydi.setImageBitmap(bp_so);
				} else {
					mydi.setBackgroundResource(R.drawable.bg_imgfail);
				}

				// 记录拖放对象
				arr_mydi.add(mydi);
				// 对象放到布局中
				rl_container.addView(mydi);

			}

		}

	}

	private void InitValue() {

	}

	private void InitListener() {

	}

	/**
	 * Attaches the controller to the dragged view as well, so the source itself receives drag
	 * events; returns true even when the controller declines to start.
	 */
	public boolean startDrag(View v) {
		v.setOnDragListener(mDragController);
		mDragController.startDrag(v);
		return true;
	}

	private class DragController implements View.OnDragListener {
		private IDragSource mDragSource; // source of the drag
		private boolean mDragging;
		private IDragDropPresenter mPresenter;

		private IDropTarget mDropTarget;
		private boolean mDropSuccess; // to pass to source

		private boolean isDragSource = false;
		private boolean isDropTarget = false;

		private IDragSource source = null;
		private IDropTarget target = null;

		private boolean isAndroid7_0 = false;

		public DragController(IDragDropPresenter p) {
			mPresenter = p;
		}

		/**
		 * A view that is not an IDragSource, or whose allowDrag is false, starts nothing and gives
		 * false; otherwise per-drag state is cleared and a system drag starts with the source's
		 * clip data, a shadow of the view, no local state and no flags.
		 */
		public boolean startDrag(View v) {
			boolean isDragSource = false;
			boolean flag = false;
			IDragSource ds = null;
			try {
				ds = (IDragSource) v;
				isDragSource = true;
			} catch (ClassCastException e) {
			}
			if (isDragSource)
				if (ds.allowDrag()) {
					flag = true;
					mDragging = false;
					mDropSuccess = false;
					mDragSource = ds;
					mDropTarget = null;
					ClipData dragData = ds.clipDataForDragDrop();
					View.DragShadowBuilder shadowView = new View.DragShadowBuilder(
							v);
					v.startDrag(dragData, shadowView, null, 0);
				}
			return flag;
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			if (mPresenter != null && !mPresenter.isDragDropEnabled()) {
				return false;
			}

			// Roles are worked out again for each event because one listener serves many views,
			// and a view may be a source, a target, both or neither.
			isDragSource = false;
			isDropTarget = false;

			source = null;
			target = null;

			try {
				source = (IDragSource) v;
				isDragSource = true;
			} catch (ClassCastException e) {
			}

			try {
				target = (IDropTarget) v;
				isDropTarget = true;
			} catch (ClassCastException e) {
			}

			boolean eventResult = false;
			int action = event.getAction();

			switch (action) {
			// ACTION_DRAG_STARTED reaches every listening view; the mDragging guard makes the
			// presenter get notified only once per drag.
			case DragEvent.ACTION_DRAG_STARTED: {
				if (!mDragging) {
					mDragging = true;

					mDropSuccess = false;
					// 监测拖放开始
					if (mPresenter != null) {
						mPresenter.onDragStarted(mDragSource);
					}
					MyDragImage dragImage = (MyDragImage) mDragSource;
				}

				// The source's own view answers with allowDrag and then fires onDragStarted;
				// another source view takes part only if it is also a target that accepts the
				// source.
				if (isDragSource) {
					if (source == mDragSource) {
						eventResult = source.allowDrag();
						if (eventResult) {
							// 监测拖动对象拖动开始的状态
							source.onDragStarted();
						}
					} else {
						if (isDropTarget && target.allowDrop(mDragSource)) {
							eventResult = true;
						} else {
							eventResult = false;
						}
					}
				} else if (isDropTarget) {
					// If the image already sits in a holder and this target is that holder, the
					// flag is set so the image's own DRAG_EXITED can later notify that holder.
					MyDragImage mdi = (MyDragImage) mDragSource;
					if (mdi.getParent().getClass() == MyDropTarget.class) {
						IDropTarget tempTarget = (IDropTarget) mdi.getParent();
						if (target == tempTarget) {
							isAndroid7_0 = true;
						}
					}
					eventResult = target.allowDrop(mDragSource);
				} else {
					eventResult = false;
				}
				break;
			}
			// A drop refused by allowDrop still returns true, but mDropSuccess stays false, so
			// DRAG_ENDED reports the drop as unsuccessful.
			case DragEvent.ACTION_DROP: {
				if (isDropTarget) {
					if (target.allowDrop(mDragSource)) {
						// 监测拖动对象放下的动作
						target.onDrop(mDragSource);
						mDropTarget = target;
						mDropSuccess = true;
						eventResult = true;
					} else {
						eventResult = true;
					}
				} else {
					eventResult = false;
				}
				break;
			}
			// ENTERED records the target and EXITED clears it, so mDropTarget is the last target
			// entered and not yet left.
			case DragEvent.ACTION_DRAG_ENTERED: {
				if (isDropTarget) {
					target.onDragEnter(mDragSource);
					mDropTarget = target;
					eventResult = true;
				} else {
					eventResult = false;
				}
				break;
			}
			case DragEvent.ACTION_DRAG_LOCATION: {
				break;
			}
			case DragEvent.ACTION_DRAG_EXITED: {
				if (isDropTarget) {
					mDropTarget = null;
					target.onDragExit(mDragSource);
					eventResult = true;
				} else {
					// For a view that is not a target, once the flag is set and the image is still
					// inside a holder, that holder gets onDragExit and the presenter gets
					// onDropCompleted straight away with the current state.
					if (isAndroid7_0) {
						MyDragImage mdi = (MyDragImage) mDragSource;
						if (mdi.getParent().getClass() == MyDropTarget.class) {
							target = (IDropTarget) mdi.getParent();
							target.onDragExit(mDragSource);
							if (mPresenter != null) {
								mPresenter.onDropCompleted(mDropTarget,
										mDropSuccess);
							}
						}
						eventResult = true;
					} else {
						eventResult = false;
					}
				}
				break;
			}
			// DRAG_ENDED reaches every listening view; only the first call while mDragging is true
			// notifies the source and the presenter, and then all per-drag state is cleared.
			case DragEvent.ACTION_DRAG_ENDED: {
				if (mDragging) {

					if (mDragSource != null) {
						mDragSource.onDropCompleted(mDropTarget, mDropSuccess);
					}

					if (mPresenter != null) {
						mPresenter.onDropCompleted(mDropTarget, mDropSuccess);
					}

					eventResult = true;

				}
				mDragging = false;

				mDragSource = null;
				mDropTarget = null;
				break;
			}
			}
			return eventResult;
		}
	}

	/**
	 * 初始化拖动界面
	 * */
	public void initByFulfilSubject(FulfilSubject pFulfilSubject) {
		// Reads pairs "targetID,optionID" separated by ";", for example "12,34;15,31"; the image
		// with SOID 34 moves into the holder tagged 12. Items that are not exactly two parts are
		// skipped; a non-numeric part throws NumberFormatException.
		if (arr_tv != null && arr_tv.size() > 0 && pFulfilSubject != null
				&& !StringUtils.isEmptyWithNull(pFulfilSubject.getMatchAnswer())) {
			String[] arr_sa = pFulfilSubject.getMatchAnswer().split(";");
			if (arr_sa != null && arr_sa.length > 0) {
				for (int i = 0; i < arr_sa.length; i++) {
					String item_sa = arr_sa[i].toString();
					if (!StringUtils.isEmptyWithNull(item_sa)) {
						String[] arr_a = item_sa.split(",");
						if (arr_a != null && arr_a.length == 2) {
							int id_t = Integer.parseInt(arr_a[0]);
							int id_d = Integer.parseInt(arr_a[1]);

							MyDropTarget myt = null;
							MyDragImage myd = null;
							// 取得目标对象
							for (int j = 0; j < arr_tv.size(); j++) {
								MyDropTarget mydt_container = (MyDropTarget) arr_tv
										.get(j).findViewById(
												R.id.uv_vl_it_imagematch_imgholder);
								if (mydt_container != null
										&& Integer.parseInt(mydt_container.getTag()
												.toString()) == id_t) {
									myt = mydt_container;
									break;
								}
							}
							// 取得拖动对象
							for (int j = 0; j < arr_mydi.size(); j++) {
								if (arr_mydi.get(j).getSOID() == id_d) {
									myd = arr_mydi.get(j);
									break;
								}
							}
							// 填充布局
							if (myt != null && myd != null) {
								// The image is detached from its current parent first, because a
								// view can have only one parent.
								if (myd.getParent() != null) {
									RelativeLayout rlcontainer = (RelativeLayout) myd
											.getParent();
									rlcontainer.removeView(myd);
								}
								RelativeLayout.LayoutParams lp_v = (RelativeLayout.LayoutParams) myd
										.getLayoutParams();
								// Reuses the image's own layout params with zero margins, so it
								// sits at the holder's top-left; setCanDrop(false) then blocks a
								// second image there.
								lp_v.setMargins(0, 0, 0, 0);// 确定布局
								myd.setLayoutParams(lp_v);

								myt.addView(myd);

								myt.setCanDrop(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 重置
	 * */
	public void reset() {
		// 目标容器初始化
		if (arr_tv != null && arr_tv.size() > 0) {
			// Only holders that have children are emptied and opened to drops again; images left
			// with no parent are then put back at their recorded origin.
			for (int i = 0; i < arr_tv.size(); i++) {
				View myview = arr_tv.get(i);
				if (myview != null) {
					MyDropTarget mydt_container = (MyDropTarget) myview
							.findViewById(R.id.uv_vl_it_imagematch_imgholder);
					if (mydt_container != null
							&& mydt_container.getChildCount() > 0) {
						mydt_container.removeAllViews();
						mydt_container.setCanDrop(true);
					}
				}
			}
		}

		// 拖动对象初始化
		if (arr_mydi != null && arr_mydi.size() > 0) {
			for (int i = 0; i < arr_mydi.size(); i++) {
				// 拖动对象
				if (arr_mydi.get(i).getParent() == null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							arr_mydi.get(i).getMyW(), arr_mydi.get(i).getMyH());
					lp.setMargins(arr_mydi.get(i).getMyX(), arr_mydi.get(i)
							.getMyY(), 0, 0);
					arr_mydi.get(i).setLayoutParams(lp);
					rl_container.addView(arr_mydi.get(i));
				}
			}
		}

	}

	/**
	 * 判断是否都已经填充（所有拖动对象已填充的容器都相对独立）
	 * */
	public boolean checkIFFinished() {
		// Counts holders whose first child is present; for example, 4 options with 3 filled
		// holders gives false. A first child that is not a MyDragImage would make the cast throw.
		boolean flag = false;
		int answernumber = 0;

		if (arr_tv != null && arr_tv.size() > 0) {
			for (int i = 0; i < arr_tv.size(); i++) {
				View myview = arr_tv.get(i);
				if (myview != null) {
					MyDropTarget mydt_container = (MyDropTarget) myview
							.findViewById(R.id.uv_vl_it_imagematch_imgholder);
					if (mydt_container != null
							&& mydt_container.getChildCount() > 0) {
						MyDragImage mdi = (MyDragImage) mydt_container
								.getChildAt(0);
						if (mdi != null) {
							answernumber += 1;
						}
					}
				}
			}
		}

		if (answernumber == arr_so.size()) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 返回填充信息值
	 * 
	 * 格式 "TargetKey,SubjectOptionID;TargetKey,SubjectOptionID;TargetKey,SubjectOptionID"
	 * */
	public String getMatchAnswer() {
		// Walks the holders in arr_tv order and joins "holderTag,SOID" pairs with ";", for example
		// "12,34;15,31", the same format initByFulfilSubject reads; it returns an empty string
		// when no holder is filled.
		String temp = "";
		if (arr_tv != null && arr_tv.size() > 0) {
			for (int i = 0; i < arr_tv.size(); i++) {
				View myview = arr_tv.get(i);
				if (myview != null) {
					MyDropTarget mydt_container = (MyDropTarget) myview
							.findViewById(R.id.uv_vl_it_imagematch_imgholder);
					if (mydt_container != null
							&& mydt_container.getChildCount() > 0) {
						MyDragImage mdi = (MyDragImage) mydt_container
								.getChildAt(0);
						if (mdi != null) {
							if (!StringUtils.isEmptyWithNull(temp)) {
								temp += ";"
										+ mydt_container.getTag().toString()
										+ "," + String.valueOf(mdi.getSOID());
							} else {
								temp = mydt_container.getTag().toString()
										+ ","
										+ String.valueOf(mdi.getSOID());
							}
						}
					}
				}
			}
		}

		return temp;
	}

}
