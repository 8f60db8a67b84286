package com.briveno.widget;

/**
 * <p>标识当前是否有支持横向滚动的view
 * <p>ListView跟父布局都有方法canScrollVertically检查是否支持纵向上滚动，
 * 但是没有方法检查子View是否支持横向滚动，该类标识自身是否支持横向滚动</p>
 * </p>
 *
 */
public interface IScrollHorizontallySupport {
    
    /**
     * <p> 该方法原型是canScrollHorizontally，进行整个布局推到滚动，主要是针对支持横向滚动
     * 的单个对象，需要配置ViewPage使用；</p>
     * <p> 另外该方法传入的参数direction正负值都表示不同的方向，对于传入的direction，
     * 暂设为无效参数</p>
     * @param direction 滚动的方向
     * @return 当前View是否支持横向滚动
     */
    boolean canScrollHorizontallySupport(int direction);
}
