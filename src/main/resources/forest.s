# The forest.
map 2 森林
player 30 216 1
event 0 9 forest.s:back
event 0 10 forest.s:back
end
@back
load /start.s 516 240 0
