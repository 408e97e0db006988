package com.example.yeelens.control;

import com.example.yeelens.bean.ControlBean;

/**
 * Gives ControlRun the control frame to send on each tick.
 */
public interface onControlBeanLinster {
    ControlBean getBean();
}
