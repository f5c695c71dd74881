package com.torririx.windbell.model.domain;

/**
 * The article detail (reply key "info"): the same fields as a FindInfo.
 */
public class ArticleDetail extends FindInfo {
}
