package net.sf.zalvetro.rxmonitor;

parcelable NetworkInfo;
