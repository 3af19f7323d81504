// 替身：代替百度定位 SDK（仓库里没有）的定位参数；本替身不用任何参数。
package com.baidu.location;

public class LocationClientOption {
}
