package com.evsaria.superb.dockerbase.context;

/**
 * An class which you would like to be registered to the ControllerContext must
 * implement a sub interface of Controller.
 */
public interface Controller {

}
