package com.evsaria.android.m_message;

import com.evsaria.android.i_message.MessageService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class MessageModule implements IModule {
    private List<ICreator<?>> mServiceCreators = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        // Registers MessageManager as the MessageService implementation. Each call appends
        // another creator to the same list and returns that list.
        mServiceCreators.add(new ServiceCreator<MessageService>(new MessageManager(), MessageService.class));
        return mServiceCreators;
    }
}
