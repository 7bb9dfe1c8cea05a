/*
 * Node of ObjectMap's doubly linked list: cells link by next and prev and hold an entry node
 * carrying key and value, while the head node keeps the count.
 */
package com.privozo.engine;

/**
 * 映射表各数据对应的节点
 * 
 */
public final class MapNode {
  /**
   * 指向后一个MapNode
   */
  public MapNode next;
  /**
   * 指向前一个MapNode
   */
  public MapNode prev;
  /**
   * 保存到集合里的对象
   */
  public Object entry;
  /**
   * 键
   */
  Object key = null;
  /**
   * 值
   */
  Object value = null;
  /**
   * 新增或者减少等操作计数
   */
  int count = 0;

  public MapNode(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public MapNode() {
  }
}
