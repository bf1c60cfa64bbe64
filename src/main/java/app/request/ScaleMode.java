package app.request;

/**
 * How the decoded image is fitted to its target. Each engine maps only some modes; an unmapped
 * mode leaves that engine's default.
 */
public
enum ScaleMode{
    NONE,//不缩放
    CENTERCROP,//居中裁剪
    FIT,//适应
    SCALING//拉伸
}
