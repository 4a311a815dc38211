package com.dorridex.shopping.bean;

import java.io.Serializable;

/**
 * 本地数据基类
 */
public class BaseBean implements Serializable {
}
