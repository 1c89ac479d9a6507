package app.ad

// 广告位配置
class AdConfig
