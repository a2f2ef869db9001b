/*
 * Reward made of optional money plus a list of points entries. valueOf wraps money alone, and add
 * merges two rewards: it keeps one money value and concatenates the points of both.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Reward given for a product: money, points, or both
 */
@Data
public class Reward {
    private Money money;
    /**
     * Starts as an empty list, so addPoints and add can append directly.
     */
    private List<Points> points = new ArrayList<>();

    /**
     * @return true if this reward includes money
     */
    @JsonIgnore
    @Exclude
    public boolean hasMoney() {
        return money != null;
    }

    public void addPoints(Points points) {
        this.points.add(points);
    }

    /**
     * @param money Money reward
     * @return New Reward holding the money
     */
    public static Reward valueOf(Money money) {
        Reward reward = new Reward();
        reward.setMoney(money);
        return reward;
    }

    /**
     * @param first Reward, may be null
     * @param second Reward, may be null
     * @return One reward with the money of the first that has money and the points of both,
     * or null if both are null
     */
    public static Reward add(Reward first, Reward second) {
        // If either side is null, the other object is returned as it is, not copied.
        if (first == null || second == null) {
            return first != null ? first : second;
        }
        // When both rewards have money, the first wins and the second's money is dropped: 5 EUR
        // plus 3 EUR keeps 5 EUR, not 8 EUR.
        Reward sum = valueOf(first.hasMoney() ? first.getMoney() : second.getMoney());
        sum.getPoints().addAll(first.getPoints());
        sum.getPoints().addAll(second.getPoints());
        return sum;
    }
}
