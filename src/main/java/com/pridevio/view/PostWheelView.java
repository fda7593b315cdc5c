/*
 * Turns its image into a dial that the user drags around the view centre, divided into 12 angular
 * sectors. Touches rotate the view's matrix about the centre; after each move and on release, the
 * angle is read back from that matrix and matched against the sector bounds built in init(),
 * giving a sector number and an offset from that sector's centre. On release the image turns back
 * by that offset to sit on the sector, and the SectorListener gets preview numbers while dragging
 * and a selected number afterwards. Centre math uses the size stored at layout.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.common.PostWheelParams;

import java.util.ArrayList;

public class PostWheelView extends ImageView {

    /**
     * Each PostWheelView has its own rotation matrix. Each init() resets it to identity.
     */
    private Matrix rotationMatrix;
    /**
     * 开始触摸的角度
     */
    static float touchAngle;
    /**
     * 转盘扇形数组
     */
    private ArrayList<PostWheelParams> sectors;
    /**
     * The count picks the builder in init(): 12 is even, so buildSectorsEven() runs, and each
     * sector spans 6.28 / 12 ≈ 0.5233 rad.
     */
    private int sectorCount = 12;
    // 预览扇区序号
    private int actualSector =0;
    // 外部回调
    private SectorListener listener;
    // 轮的偏转角度
    private float angleOffset = 0;
    // 视图的宽高
    private float viewWidth;
    private float viewHeight;

    public PostWheelView(Context context) {
        super(context);
        init();
    }

    public PostWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void reset() {

        // setRotate replaces any rotation left by dragging; actualSector and angleOffset keep
        // their values until the next updateActualSector().
        rotationMatrix.setRotate(0, viewWidth / 2, viewHeight / 2);
        setImageMatrix(rotationMatrix);
        listener.onSectorPreview(3);

    }

    /**
     * 偶数扇形
     */
    private void buildSectorsEven() {
        PostWheelParams sector;
        // Bounds are radians, walked clockwise from 0: positionY is a sector's centre, velocity
        // its lower edge and positionX its upper edge. With 12, sector 0 spans -0.2617..0.2617 and
        // sector 1 spans -0.785..-0.2617.
        float sectorAngleSize = (float) (6.28 / sectorCount);
        float previousAngle = 0;

        for (int i = 0; i < sectorCount; i++) {
            sector = new PostWheelParams(this);
            sector.positionY = previousAngle;
            sector.velocity = previousAngle - sectorAngleSize / 2;
            sector.positionX = previousAngle + sectorAngleSize / 2;
            sector.index = i;

            // With 12 sectors this fires at i = 6: the centre moves to π and velocity becomes
            // |positionX| ≈ 2.878, above its own positionX. previousAngle then continues from
            // about 2.618, so sectors 7 to 11 lie on the positive side.
            if ((sector.positionX - sectorAngleSize) < -Math.PI) {
                previousAngle = (float) Math.PI;
                sector.positionY = previousAngle;
                sector.velocity = Math.abs(sector.positionX);
            }

            previousAngle -= sectorAngleSize;
            sectors.add(sector);
        }
    }

    /**
     * 奇数扇形
     */
    private void buildSectorsOdd() {
        PostWheelParams sector;
        // No sector is moved to π here; once a lower edge drops below -π, previousAngle is negated
        // and lowered by one sector so later centres resume on the positive side.
        float sectorAngleSize = (float) (6.28 / sectorCount);
        float previousAngle = 0;

        for (int i = 0; i < sectorCount; i++) {
            sector = new PostWheelParams(this);
            sector.positionY = previousAngle;
            sector.velocity = previousAngle - sectorAngleSize / 2;
            sector.positionX = previousAngle + sectorAngleSize / 2;
            sector.index = i;

            previousAngle -= sectorAngleSize;
            if (sector.velocity < -Math.PI) {
                previousAngle = -previousAngle - sectorAngleSize;
            }

            sectors.add(sector);
        }
    }

    /**
     * 在view中的距离
     *
     * @param touchX
     * @param touchY
     * @return
     */
    private float distanceFromCenter(final float touchX, final float touchY) {
        final float dx = touchX - (viewWidth / 2f);
        final float dy = touchY - (viewHeight / 2f);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * 根据当前旋转角度更新所在扇区与偏转角度
     */
    private void updateActualSector() {
        // For a pure rotation by θ, MSCALE_X holds cos θ and MSKEW_X holds -sin θ, so the atan2
        // below yields θ in radians.
        float[] f = new float[9];
        rotationMatrix.getValues(f);
        // 获取到所在弧度的角点
        float angle = (float) (Math.atan2(-f[Matrix.MSKEW_X], f[Matrix.MSCALE_X]));

        // No break, so the last match wins; an angle matching no sector leaves actualSector and
        // angleOffset unchanged. Example: angle -0.6 lies in sector 1, giving offset -0.6 + 0.5233
        // ≈ -0.077 and actualSector (12 - 1) % 12 = 11.
        for (PostWheelParams sector : sectors) {
            // Only the seam sector has a positive velocity with a negative positionX. Angles above
            // 2.878 take their offset from 3.14, angles below -2.878 from -3.14.
            if (sector.velocity > 0) {
                if (sector.positionX < 0) {
                    if (sector.positionX <= angle
                            && sector.velocity >= angle) {
                        continue;
                    } else {
                        if (angle > sector.velocity || angle < sector.positionX) {
                            // 偏移
                            angleOffset = (float) (angle > 0 ? angle - 3.14 : angle + 3.14);
                            actualSector = (sectorCount - sector.index) % sectorCount;
                        }
                    }
                }
            }
            // The seam sector always continues here because its velocity exceeds its positionX; it
            // is matched only above, e.g. angle 3.0 gives offset -0.14 and sector (12 - 6) % 12 =
            // 6.
            if (angle <= sector.velocity || angle >= sector.positionX) {
                continue;
            } else {
                angleOffset = angle - sector.positionY;
                // 所在的扇区
                actualSector = (sectorCount - sector.index) % sectorCount;
            }
        }
    }

    public void init() {
        // A repeat call rebuilds the sector list and replaces the touch listener.
        if (rotationMatrix == null) {
            rotationMatrix = new Matrix();
        } else {
            rotationMatrix.reset();
        }

        actualSector = 0;
        sectors = new ArrayList<PostWheelParams>(sectorCount);

        if (sectorCount % 2 != 0)
            buildSectorsOdd();
        else
            buildSectorsEven();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float distance = distanceFromCenter(event.getX(), event.getY());

                        // 只响应圆环区域内的触摸
                        if (distance < viewWidth / 3 || distance > viewWidth / 2) {
                            // Example: width 600 accepts touches 200 to 300 px from the centre.
                            return false;
                        }

                        // DOWN sets the rotation outright: after the sign flip it is
                        // toDegrees(1.57 + atan2), so a touch straight above the centre gives
                        // about 0° and one to its right about 90°.
                        double rotationAngle = Math.atan2((event.getY() - viewHeight / 2), (event.getX() - viewWidth / 2));
                        touchAngle = (float) Math.toDegrees(rotationAngle);

                        rotationAngle *= -1;
                        float rotation = (float) Math.toDegrees(1.57 - rotationAngle);
                        rotationMatrix.setRotate(rotation, viewWidth / 2, viewHeight / 2);
                        setImageMatrix(rotationMatrix);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 用户滑动时拖动转盘的时候，处理转盘转动角度
                        double rotationAngle2 = Math.atan2((event.getY() - viewHeight / 2), (event.getX() - viewWidth / 2));
                        float newAngle = (float) Math.toDegrees(rotationAngle2);
                        // The finger's turn is newAngle - touchAngle, applied as
                        // postRotate(-rotation). Crossing left of the centre makes atan2 jump
                        // between ±180°, giving a step near 360° that looks the same.
                        rotation = touchAngle - newAngle;
                        rotationMatrix.postRotate(-rotation, viewWidth / 2, viewHeight / 2);
                        setImageMatrix(rotationMatrix);
                        touchAngle = (float) Math.toDegrees(rotationAngle2);

                        // 更新预览扇区
                        updateActualSector();
                        // The preview is reported only when a listener is set. The +3 maps sector
                        // 0 to 3, the same value that reset() and setListener() report.
                        if (listener != null) {
                            listener.onSectorPreview((actualSector + 3) % 12);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 对齐到所在扇区并通知外部
                        updateActualSector();

                        // Turns back by the offset plus a small fixed extra; offset 0.1 rad gives
                        // toDegrees(-0.1085) ≈ -6.2°.
                        rotation = (float) Math.toDegrees(-angleOffset - 0.0085f);
                        rotationMatrix.postRotate(rotation, viewWidth / 2, viewHeight / 2);
                        setImageMatrix(rotationMatrix);

                        if (listener != null) {
                            Log.d("devuser", "---------------actualSector:" + actualSector);
                            listener.onSectorSelected((actualSector + 3) % 12);
                            // Cleared only when a listener is set; otherwise the last computed
                            // sector remains.
                            actualSector = 0;
                        }

                        break;
                }

                return true;
            }
        });
    }

    /**
     * Preview fires on each drag step and from reset() and setListener(); selection fires once per
     * release.
     */
    public interface SectorListener {
        public void onSectorSelected(int sector);
        public void onSectorPreview(int sector);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();
    }


    public void setListener(SectorListener listener) {
        this.listener = listener;
        // A newly attached listener learns the starting sector before any touch.
        this.listener.onSectorPreview(3);
    }
}
