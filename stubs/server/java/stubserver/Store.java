// Stand-in replacement of the app's server (written from the app's calls): the in-memory data it holds.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), wxTokens = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Inst> insts = new ArrayList<>();
    public final Map<String, Charge> charges = new HashMap<>();
    public final Map<String, Charge> deposits = new HashMap<>();
    public final Map<String, Long> sellerBalance = new HashMap<>();
    public final Map<String, Integer> sold = new HashMap<>();
    public final List<String[]> feedback = new ArrayList<>();
    private int seq = 1000;

    String next(String prefix) {
        return prefix + (++seq);
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public static class User {
        public String id, phone, password, tradePwd, userName = "", inviteCode, invitedBy;
        public boolean authed;
        public long total, current, balance, created;
        public Map<String, Object> authOffline = new LinkedHashMap<>();
        public final List<Address> addresses = new ArrayList<>();
        public final Map<String, String[]> accounts = new HashMap<>();
        public final List<Record> records = new ArrayList<>();
        public final List<Map<String, Object>> history = new ArrayList<>(), prizes = new ArrayList<>();
    }

    public static class Address {
        public String id, consigneeName, consigneeMobile, address, zipCode;
        public int province, city;
        public boolean defaultAddress;
    }

    public static class Record {
        public long occurTime, money;
        public String recordType;
        public boolean direction;
    }

    public static class Order {
        public String id, userId, productId, title, pic, status, channel;
        public Address address;
        public long price, firstPay, loan, per, time, paidAt;
        public int periods, qty;
    }

    /** One instalment of a product or cash loan. */
    public static class Inst {
        public String id, userId, kind, name, sourceId;
        public long tradeTime, day, repayment, principal, fee, paidAt;
        public boolean repaid;
    }

    /** A charge for the payment stand-in, or a wallet deposit (type WALLET_DEPOSIT, target = its own id). */
    public static class Charge {
        public String id, userId, type, target, channel;
        public long amount;
        public boolean paid;
    }
}
