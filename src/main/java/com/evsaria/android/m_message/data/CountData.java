package com.evsaria.android.m_message.data;

import java.util.List;

public class CountData extends BaseModel {
    List<CountItem> count_map;

    CountData() {}
}
