// Stand-in replacement of the app's server (written from the app's calls): wallet, payments, credit, bills.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import static stubserver.FlowerServer.fail;
import static stubserver.FlowerServer.map;
import static stubserver.FlowerServer.status;

/**
 * Registers HTTP routes on the FlowerServer for an in-memory wallet, with amounts in fen: a trade
 * password, one bound account per WEIXIN or ALIPAY channel, balance moves logged as Records, and
 * deposits, transfers, withdrawals, credit cash loans and monthly bills in GMT+8. Every payment
 * goes through payable(), which turns a trade type and target into an amount, a record label and a
 * settle callback. FLOWER_PAY takes the wallet balance and settles at once, while WX or ALIPAY
 * only store a Charge, which settles on the first call to its notify route. A loan is split by
 * schedule() and lend() into instalments due on the 10th of each following month, and repaying an
 * instalment gives its principal back to the user's available credit. The overdue fee, 5/10000 of
 * the instalment per Shop.DAY late, is frozen once the instalment is repaid.
 */
class Money {
    static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");
    final FlowerServer s;
    final long minMoney;

    Money(FlowerServer s) {
        this.s = s;
        minMoney = s.catalogue.get("minMoney").getAsLong();
    }

    /** What a payment pays for: its amount, the wallet record's type, and what happens once paid (given the channel). */
    static class Payable {
        final long amount;
        final String record;
        final Consumer<String> settle;

        Payable(long amount, String record, Consumer<String> settle) {
            this.amount = amount;
            this.record = record;
            this.settle = settle;
        }
    }

    void routes() {
        s.route("GET", "/api/wallet/tradePwd", true, r -> {
            pwdSet(r.user);
            return "true";
        });
        s.route("POST", "/api/wallet/tradePwd", true, r -> {
            if (r.user.tradePwd != null) {
                throw fail("10043", "支付密码已设置");
            }
            r.user.tradePwd = r.q("password");
            return s.quote("支付密码设置成功");
        });
        s.route("POST", "/api/wallet/tradePwd/modify", true, r -> {
            pwdSet(r.user);
            if (!r.user.tradePwd.equals(r.q("oldPassword"))) {
                throw fail("10044", "原支付密码错误");
            }
            r.user.tradePwd = r.q("newPassword");
            return s.quote("支付密码修改成功");
        });
        s.route("POST", "/api/wallet/account", true, r -> {
            String channel = channel(r.s("channel")), account = r.s("account"), name = r.s("trueName");
            r.user.accounts.put(channel, new String[]{account, name});
            return map("account", account, "trueName", name, "channel", channel);
        });
        s.route("POST", "/api/wallet/account/unbind", true, r -> {
            if (r.user.accounts.remove(channel(r.q("channel"))) == null) {
                throw fail("10081", "该渠道未绑定账号");
            }
            return s.quote("解绑成功");
        });
        s.route("GET", "/api/wallet/account/detail", true, r -> {
            String account = r.q("account");
            for (Map.Entry<String, String[]> e : r.user.accounts.entrySet()) {
                if (e.getValue()[0].equals(account)) {
                    return map("account", account, "trueName", e.getValue()[1], "channel", e.getKey());
                }
            }
            throw new FlowerServer.Fail(404, "10082", "未找到该绑定账号");
        });
        s.route("GET", "/api/wallet/record", true, r -> FlowerServer.page(r.user.records, r.i("page"), r.i("size"), true));
        s.route("POST", "/api/wallet/deposit", true, r -> {
            Store.Charge d = new Store.Charge();
            d.id = s.store.next("D");
            d.userId = r.user.id;
            d.type = "WALLET_DEPOSIT";
            d.target = d.id;
            d.amount = r.fen(r.q("amount"));
            s.store.deposits.put(d.id, d);
            return s.quote(d.id);
        });
        s.route("POST", "/api/wallet/transfer", true, r -> {
            Store.User u = r.user;
            checkPwd(u, r.opt("tradePwd"));
            long amount = r.fen(r.s("amount"));
            String target = r.s("target"), type = r.s("recordType"), name = r.opt("name");
            if ("QR_PAY".equals(type)) {
                JsonObject seller = s.shop.seller(target);
                if (seller == null) {
                    throw new FlowerServer.Fail(404, "10083", "商户不存在");
                }
                take(u, amount, "扫码付款");
                Long b = s.store.sellerBalance.get(seller.get("id").getAsString());
                s.store.sellerBalance.put(seller.get("id").getAsString(), (b == null ? 0 : b) + amount);
            } else if ("TRANSFER".equals(type)) {
                Store.User to = s.store.byPhone(target);
                if (to == null) {
                    throw new FlowerServer.Fail(404, "10012", "该用户不存在");
                }
                if (to == u) {
                    throw fail("10084", "不能转账给自己");
                }
                if (name != null && !name.isEmpty() && !name.equals(s.displayName(to))) {
                    throw fail("10085", "收款人姓名不符");
                }
                take(u, amount, "转账");
                give(to, amount, "转账");
            } else {
                throw fail("10073", "不支持的交易类型");
            }
            return map("balance", u.balance);
        });
        s.route("GET", "/api/wallet/withdraw/pre", true, r -> {
            String channel = channel(r.q("channel"));
            String[] account = r.user.accounts.get(channel);
            return map("channel", channel, "account", account == null ? "" : account[0], "balance", r.user.balance);
        });
        s.route("POST", "/api/wallet/withdraw", true, r -> {
            Store.User u = r.user;
            checkPwd(u, r.opt("tradePwd"));
            String channel = channel(r.s("withdrawChannel"));
            String[] account = u.accounts.get(channel);
            if (account == null || !account[0].equals(r.opt("bindId"))) {
                throw fail("10080", "请先绑定提现账号");
            }
            take(u, r.fen(r.s("amount")), "提现");
            return map("balance", u.balance, "account", account[0], "trueName", account[1], "channel", channel);
        });
        s.route("GET", "/api/wallet/credit", true, r -> {
            long amount = r.fen(r.q("amount"));
            checkCash(r.user, amount);
            Map<String, Object> m = map("minMoney", minMoney);
            for (JsonElement p : cashPeriods(amount)) {
                m.put(p.getAsString(), String.format("¥%.2f/期", schedule(amount, p.getAsInt())[0] / 100.0));
            }
            return m;
        });
        s.route("POST", "/api/wallet/credit", true, r -> {
            Store.User u = r.user;
            checkPwd(u, r.opt("tradePwd"));
            long amount = r.fen(r.s("amount"));
            String periods = r.s("periods");
            boolean offered = false;
            for (JsonElement p : cashPeriods(amount)) {
                offered |= p.getAsString().equals(periods);
            }
            if (!offered) {
                throw fail("10053", "不支持该分期期数");
            }
            checkCash(u, amount);
            useCredit(u, amount);
            lend(u, "CASH", "信用取现", null, amount, Integer.parseInt(periods), System.currentTimeMillis());
            give(u, amount, "额度转入");
            return map("balance", u.balance, "currentCredit", u.current);
        });
        s.route("GET", "/api/user/credit/check", true, r -> {
            if (r.i("amount") > 0) {
                need(r.user, r.i("amount"));
            }
            return "true";
        });
        s.route("POST", "/api/pay", true, this::pay);
        s.route("POST", "/api/pay/notify/([^/]+)", false, r -> {
            Store.Charge c = s.store.charges.get(r.m.group(1));
            if (c == null) {
                throw new FlowerServer.Fail(404, "10078", "支付单不存在");
            }
            if (!c.paid) {
                Payable p = payable(s.store.users.get(c.userId), c.type, c.target);
                c.paid = true;
                p.settle.accept(c.channel);
            }
            return "success";
        });
        s.route("GET", "/api/bill", true, r -> bill(r.user, r.i("year"), r.i("month")));
        s.route("GET", "/api/bill/history", true, r -> FlowerServer.page(r.user.history, r.i("page"), r.i("size"), true));
        s.route("GET", "/api/bill/repayments", true, r -> {
            long now = System.currentTimeMillis(), total = 0;
            Set<Integer> months = new HashSet<>();
            List<Object> rows = new ArrayList<>();
            for (Store.Inst i : insts(r.user)) {
                if (!i.repaid) {
                    rows.add(map("id", i.id, "day", i.day, "repaid", false, "repayment", due(i, now), "name", i.name));
                    total += due(i, now);
                    months.add(ym(i.day));
                }
            }
            return map("month", months.size(), "totalRepayment", total, "repayments", rows);
        });
    }

    // ---- payments ----

    private Object pay(FlowerServer.Req r) {
        Store.User u = r.user;
        String type = r.s("tradeType"), target = r.s("targetId"), channel = r.s("payChannel");
        Payable p = payable(u, type, target);
        if ("FLOWER_PAY".equals(channel)) {
            if ("WALLET_DEPOSIT".equals(type)) {
                throw fail("10071", "充值请选择微信或支付宝");
            }
            checkPwd(u, r.opt("payPwd"));
            take(u, p.amount, p.record);
            p.settle.accept(channel);
            return map("status", "PAID", "amount", p.amount, "balance", u.balance);
        }
        if (!"WX".equals(channel) && !"ALIPAY".equals(channel)) {
            throw fail("10073", "不支持的支付方式");
        }
        Store.Charge c = new Store.Charge();
        c.id = "ch_" + s.store.next("") + Integer.toHexString(s.rnd.nextInt());
        c.userId = u.id;
        c.type = type;
        c.target = target;
        c.channel = channel;
        c.amount = p.amount;
        s.store.charges.put(c.id, c);
        return map("id", c.id, "object", "charge", "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                "app", "app_flower", "channel", "WX".equals(channel) ? "wx" : "alipay", "order_no", target, "client_ip", "127.0.0.1",
                "amount", c.amount, "currency", "cny", "subject", p.record, "body", p.record + " " + target,
                "credential", map("object", "credential"), "notify_url", s.base + "/pay/notify/" + c.id);
    }

    private Payable payable(Store.User u, String type, String target) {
        List<Store.Inst> list = new ArrayList<>();
        switch (type) {
            case "TRADE_CONSUME":
                Store.Order o = s.shop.order(u, target);
                if (!"WAIT_PAY".equals(o.status)) {
                    throw fail("10074", "该订单不是待付款状态");
                }
                return new Payable(o.firstPay, "订单支付", ch -> s.shop.paid(o, ch));
            case "BILL_REPAYMENT":
                for (Store.Inst i : insts(u)) {
                    if (!i.repaid && ("B" + ym(i.day)).equals(target)) {
                        list.add(i);
                    }
                }
                return repay(u, list, "该账单没有待还款项");
            case "REPAYMENT":
                Set<String> ids = new HashSet<>(Arrays.asList(target.split(",")));
                for (Store.Inst i : insts(u)) {
                    if (!i.repaid && ids.contains(i.id)) {
                        list.add(i);
                    }
                }
                if (list.size() != ids.size()) {
                    throw fail("10076", "还款计划不存在或已还款");
                }
                return repay(u, list, "没有待还款项");
            case "WALLET_DEPOSIT":
                Store.Charge d = s.store.deposits.get(target);
                if (d == null || !d.userId.equals(u.id) || d.paid) {
                    throw fail("10077", "充值单不存在或已支付");
                }
                return new Payable(d.amount, "充值", ch -> {
                    d.paid = true;
                    give(u, d.amount, "充值");
                });
            default:
                throw fail("10073", "不支持的交易类型");
        }
    }

    private Payable repay(Store.User u, List<Store.Inst> list, String empty) {
        if (list.isEmpty()) {
            throw fail("10075", empty);
        }
        long now = System.currentTimeMillis(), sum = 0;
        for (Store.Inst i : list) {
            sum += due(i, now);
        }
        final long paid = sum;
        return new Payable(sum, "还款", ch -> {
            for (Store.Inst i : list) {
                i.fee = fee(i, now);
                i.repaid = true;
                i.paidAt = now;
                u.current += i.principal;
            }
            u.history.add(map("amount", paid, "payAt", now));
        });
    }

    private void pwdSet(Store.User u) {
        if (u.tradePwd == null) {
            throw fail("10042", "您还未设置支付密码,请先设置支付密码");
        }
    }

    private void checkPwd(Store.User u, String pwd) {
        pwdSet(u);
        if (!u.tradePwd.equals(pwd)) {
            throw fail("10045", "支付密码错误");
        }
    }

    private static String channel(String channel) {
        if (!"WEIXIN".equals(channel) && !"ALIPAY".equals(channel)) {
            throw fail("10086", "不支持的账号类型");
        }
        return channel;
    }

    private void take(Store.User u, long amount, String type) {
        if (u.balance < amount) {
            throw fail("10072", "钱包余额不足");
        }
        u.balance -= amount;
        record(u, type, true, amount);
    }

    private void give(Store.User u, long amount, String type) {
        u.balance += amount;
        record(u, type, false, amount);
    }

    private static void record(Store.User u, String type, boolean out, long amount) {
        Store.Record r = new Store.Record();
        r.occurTime = System.currentTimeMillis();
        r.recordType = type;
        r.direction = out;
        r.money = amount;
        u.records.add(r);
    }

    // ---- credit and instalments ----

    private void need(Store.User u, long amount) {
        if (!u.authed) {
            throw fail("10050", "您还未完善资料,暂无信用额度");
        }
        if (amount > u.current) {
            throw fail("10051", "可用额度不足");
        }
    }

    private void checkCash(Store.User u, long amount) {
        if (amount < minMoney) {
            throw fail("10052", "最低取现金额为" + minMoney / 100 + "元");
        }
        need(u, amount);
    }

    /** The periods a cash loan of this amount may take: from longCashMin on, the longer ones. */
    private JsonArray cashPeriods(long amount) {
        return s.catalogue.getAsJsonArray(amount >= s.catalogue.get("longCashMin").getAsLong() ? "longCashPeriods" : "cashPeriods");
    }

    void useCredit(Store.User u, long amount) {
        if (amount > 0) {
            need(u, amount);
            u.current -= amount;
        }
    }

    /** The n monthly amounts of a loan: principal plus the month rate (1/10000 per month) for n months. */
    long[] schedule(long loan, int n) {
        JsonElement rate = s.catalogue.getAsJsonObject("rates").get(String.valueOf(n));
        if (rate == null || n < 1) {
            throw fail("10062", "不支持该分期期数");
        }
        long total = loan + Math.round(loan * rate.getAsDouble() * n / 10000.0);
        long[] a = new long[n];
        Arrays.fill(a, total / n);
        a[n - 1] += total - total / n * n;
        return a;
    }

    /** Instalment k falls in the bill of the k-th month after the loan, due on its 10th. */
    void lend(Store.User u, String kind, String name, String sourceId, long loan, int n, long time) {
        long[] amounts = schedule(loan, n);
        for (int k = 0; k < n; k++) {
            Store.Inst i = new Store.Inst();
            i.id = s.store.next("R");
            i.userId = u.id;
            i.kind = kind;
            i.name = name;
            i.sourceId = sourceId;
            i.tradeTime = time;
            Calendar c = Calendar.getInstance(GMT8);
            c.setTimeInMillis(time);
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + k + 1, 10, 23, 59, 59);
            c.set(Calendar.MILLISECOND, 0);
            i.day = c.getTimeInMillis();
            i.repayment = amounts[k];
            i.principal = k < n - 1 ? loan / n : loan - loan / n * (n - 1);
            s.store.insts.add(i);
        }
    }

    private List<Store.Inst> insts(Store.User u) {
        List<Store.Inst> list = new ArrayList<>();
        for (Store.Inst i : s.store.insts) {
            if (i.userId.equals(u.id)) {
                list.add(i);
            }
        }
        list.sort(Comparator.comparingLong((Store.Inst i) -> i.day));
        return list;
    }

    /** Overdue fee: 5/10000 of the instalment per day late. */
    private static long fee(Store.Inst i, long now) {
        return i.repaid ? i.fee : now > i.day ? ((now - i.day) / Shop.DAY + 1) * i.repayment * 5 / 10000 : 0;
    }

    private static long due(Store.Inst i, long now) {
        return i.repayment + fee(i, now);
    }

    private static int ym(long t) {
        Calendar c = Calendar.getInstance(GMT8);
        c.setTimeInMillis(t);
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    private Object bill(Store.User u, int year, int month) {
        long now = System.currentTimeMillis(), unpaid = 0, total = 0, dueAt = 0;
        List<Object> product = new ArrayList<>(), cash = new ArrayList<>();
        for (Store.Inst i : insts(u)) {
            if (ym(i.day) == year * 100 + month) {
                dueAt = i.day;
                total += due(i, now);
                unpaid += i.repaid ? 0 : due(i, now);
                ("CASH".equals(i.kind) ? cash : product).add(map("name", i.name, "tradeTime", i.tradeTime, "repayment", i.repayment,
                        "dueRepayment", fee(i, now)));
            }
        }
        if (dueAt == 0) {
            return "";
        }
        Calendar c = Calendar.getInstance(GMT8);
        c.setTimeInMillis(dueAt);
        c.set(year, month - 1, 1, 0, 0, 0);
        String st = unpaid == 0 ? "PAID" : now > dueAt ? "OVERDUE" : "NOT_PAY";
        return map("id", "B" + (year * 100 + month), "billAt", c.getTimeInMillis(), "dueAt", dueAt, "repayment", unpaid > 0 ? unpaid : total,
                "due", unpaid > 0 && now > dueAt, "status", status(st, unpaid == 0 ? "已还款" : now > dueAt ? "已逾期" : "待还款"),
                "productRepayments", product, "cashRepayments", cash);
    }
}
