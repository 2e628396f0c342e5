package com.bytedance.news.common.service.manager;

/**
 * Marks a service interface: ServiceProcessor writes a proxy for each one a @ServiceImpl class implements.
 */
public interface IService {
}
