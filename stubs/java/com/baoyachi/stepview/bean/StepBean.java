// Stand-in for the step bean of com.baoyachi:StepView (no registry serves it): a step's name and
// state, 1 = completed, 0 = current, -1 = not reached yet.
package com.baoyachi.stepview.bean;

public class StepBean {
    private final String name;
    private final int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
