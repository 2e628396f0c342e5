package com.dalrivio.verecorder.record.demo.struct

/** The record tab: position 0 takes photos, position 1 records video. */
enum class RecordMode { PIC, VIDEO }
